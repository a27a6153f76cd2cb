main:
toDialogue 0 8 "商人：我这里有些稀罕的好东西。"
sellNpc
setGameState 14
end
