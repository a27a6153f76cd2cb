main:
map.walk 4 "东"
mark back
end
