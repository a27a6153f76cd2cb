claim:
noteMessade.send true
end
fight:
setGameState 4
end
