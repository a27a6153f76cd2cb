main:
toDialogue 0 7 "酒馆老板：想找同伴，就来酒馆看看。"
setGameState 7
setIsFightEnd 0
end
