main:
if event.getFlag 1 == 1 goto done
toDialogue 0 0 "黑风寨主：哪里来的小子，敢闯我的山寨！"
setIsFightEnd 0
fightBackGroud "/picture/fieldBack.png"
toFightBoss 10 0 0 1
logo
if getIsFightEnd == 2 goto fled
event.setFlag 1 1
mission "黑风寨主已被打败。"
toDialogue 0 1 "黑风寨主倒下了，原野恢复了平静。"
end
fled:
toDialogue 0 1 "先撤退吧，准备好了再来。"
end
done:
toCue 30 "山寨里已经没有人了"
end
