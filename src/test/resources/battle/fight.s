wolf:
noEscapse 0
setIsFightEnd 0
fightBackGroud "/picture/fieldBack.png"
toFight 1 1 1 1
logo
mission "resumed"
end
noEscape:
noEscapse 1
setIsFightEnd 0
fightBackGroud "/picture/fieldBack.png"
toFight 1 1 1 1
logo
mission "resumed"
end
yaksha:
noEscapse 0
setIsFightEnd 0
fightBackGroud "/picture/fieldBack.png"
toFight 1 1 16 16
logo
mission "resumed"
end
pair:
addOtherActor 194
goto wolf
