main:
toSelectDialogue 0 3 "存取金钱\n存取物品\n离开" "钱庄老板：客官要存取金钱还是物品？"
if getSelect == 0 goto money
if getSelect == 1 goto goods
end
money:
depotType 1
setGameState 11
end
goods:
depotType 2
setGameState 11
end
