main:
toSelectDialogue 0 2 "买装备\n买道具\n卖装备\n卖道具\n修理装备\n离开" "店主：欢迎光临，要点什么？"
if getSelect == 0 goto buyEquip
if getSelect == 1 goto buyProp
if getSelect == 2 goto sellEquip
if getSelect == 3 goto sellProp
if getSelect == 4 goto repair
end
buyEquip:
tradeGoods 1
tradeType 1
setGameState 5
end
buyProp:
tradeGoods 2
tradeType 1
setGameState 5
end
sellEquip:
tradeGoods 1
tradeType 2
setGameState 5
end
sellProp:
tradeGoods 2
tradeType 2
setGameState 5
end
repair:
tradeGoods 1
tradeType 3
setGameState 5
end
