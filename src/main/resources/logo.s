main:
setLogoBgColor 255 255 255
addPngLogo 1 40 "/picture/logo.png"
end
