main:
toEffect 0
loadMap "three"
music "/music/zhuti.mid"
toEffect 1
toCue 30 "城镇"
end
