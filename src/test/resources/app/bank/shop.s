props:
addOtherActor 194
tradeGoods 2
tradeType 1
setGameState 5
setIsFightEnd 9
end
equip:
addOtherActor 194
tradeGoods 1
tradeType 1
setGameState 5
end
fullBag:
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
tradeGoods 2
tradeType 1
setGameState 5
end
sellEquip:
tradeGoods 1
tradeType 2
setGameState 5
end
sellProps:
getProp 29
getProp 2
tradeGoods 2
tradeType 2
setGameState 5
end
repair:
tradeGoods 1
tradeType 3
setGameState 5
end
sellThenRepair:
getProp 29
tradeGoods 2
tradeType 2
setGameState 5
setIsFightEnd 9
tradeGoods 1
tradeType 3
setGameState 5
end
