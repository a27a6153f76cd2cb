member:
addOtherActor 194
end
