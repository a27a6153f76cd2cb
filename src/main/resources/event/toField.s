main:
toEffect 0
loadMap "field"
music "/music/field.mid"
toEffect 1
toCue 30 "城外原野"
end
