main:
addActor "酒馆老板"
end
