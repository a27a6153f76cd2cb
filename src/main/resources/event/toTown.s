main:
toEffect 0
loadMap "town"
music "/music/zhuti.mid"
toEffect 1
toCue 30 "城镇"
end
