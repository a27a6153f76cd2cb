money:
depotType 1
setGameState 11
setIsFightEnd 9
end
items:
addOtherActor 194
getProp 5
depotType 2
setGameState 11
end
fullBag:
depotGoods 5 1
getProp 1
getProp 1
getProp 1
getProp 1
getProp 1
getProp 1
getProp 1
getProp 1
getProp 1
getProp 1
depotType 2
setGameState 11
end
byScript:
depotGoods 5 1
goodsToShop 31 2
end
