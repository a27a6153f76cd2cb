main:
setIsFightEnd 0
fightBackGroud "/picture/fieldBack.png"
toFight 1 3 1 5
logo
end
