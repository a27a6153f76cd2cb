boss:
music "/music/bossFight.mid"
end
wolf:
setIsFightEnd 0
toFight 1 1 1 1
logo
end
