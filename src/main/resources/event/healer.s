main:
toDialogue 0 4 "方丈：阿弥陀佛，施主是受伤了还是中毒了？"
helpPerson 1
setGameState 12
end
