hire:
addOtherActor 194
end
gain:
getProp 1
getProp 6
getEquip 46
getEquip 21
putOnEquip 46 0
end
lose:
loseProp 1
loseEquip 21
end
fill:
getProp 2
getProp 2
getProp 2
getProp 2
getProp 2
getProp 2
getProp 2
getProp 2
getProp 2
getProp 2
getEquip 1
getEquip 1
getEquip 1
getEquip 1
getEquip 1
getEquip 1
end
haveProp1:
if isHaveProp 1 == true goto yes
end
haveProp6:
if isHaveProp 6 == true goto yes
end
haveEquip46:
if isHaveEquip 46 == true goto yes
end
haveEquip21:
if isHaveEquip 21 == true goto yes
end
propFull:
if isPropFull == true goto yes
end
equipFull:
if isEquipFull == true goto yes
end
yes:
getMoney 1
end
