# The paid-message shop (app.game.ShopScreen). Every offer sends one message through sendSMS and
# grants its goods only when isSendTrue answers paid.
init:
addNoteButton "购买金钱"
addNoteButton "购买经验"
addNoteButton "双倍金钱"
addNoteButton "双倍经验"
addNoteButton "七彩云"
addNoteButton "黄金套装"
addNoteButton "红宝石"
end

main:
if getNoteContent == 1 goto mainGold
if getNoteContent == 2 goto mainExp
if getNoteContent == 3 goto mainDoubleGold
if getNoteContent == 4 goto mainDoubleExp
if getNoteContent == 5 goto mainCloud
if getNoteContent == 6 goto mainRevive
if getNoteContent == 7 goto mainSuit
if getNoteContent == 8 goto mainStone
if getNoteContent == 9 goto mainSoul
if getNoteContent == 12 goto mainLevel20
if getNoteContent == 13 goto mainLevel40
end
mainGold:
setNoteString 0 0 "购买金钱/n发送一条短信，获得金钱10000。/n左软键发送，右软键返回。"
setNoteState 1
end
mainExp:
setNoteString 0 0 "购买经验/n发送一条短信，队伍中每人获得经验10000。/n左软键发送，右软键返回。"
setNoteState 1
end
mainDoubleGold:
setNoteString 0 0 "双倍金钱/n发送一条短信，开通双倍金钱：战斗获得的金钱加倍。/n左软键发送，右软键返回。"
setNoteState 1
end
mainDoubleExp:
setNoteString 0 0 "双倍经验/n发送一条短信，开通双倍经验：战斗获得的经验加倍。/n左软键发送，右软键返回。"
setNoteState 1
end
mainCloud:
setNoteString 0 0 "七彩云/n发送一条短信，购买七彩云，可以在地图上飞行。/n左软键发送，右软键返回。"
setNoteState 1
end
mainRevive:
setNoteString 0 0 "全队阵亡/n发送一条短信即可复活，每个人物升一级，并且每人获得1个雪莲霜。/n左软键发送，右软键放弃，损失一半金钱。"
setNoteState 1
end
mainSuit:
setNoteString 0 0 "黄金套装/n发送一条短信，任选两套黄金套装，放在您的当铺里。/n左软键选择套装，右软键返回。"
setNoteState 1
end
mainStone:
setNoteString 0 0 "红宝石/n发送一条短信，获得红宝石100个。/n左软键发送，右软键返回。"
setNoteState 1
end
mainSoul:
setNoteString 0 0 "驱魂丸已用完/n发送一条短信，获得驱魂丸60个。/n左软键发送，右软键返回战斗。"
setNoteState 1
end
mainLevel20:
setNoteString 0 0 "人物已到20级/n发送一条短信，开通20-40级升级功能，人物才能继续升级。/n左软键发送，右软键返回。"
setNoteState 1
end
mainLevel40:
setNoteString 0 0 "人物已到40级/n发送一条短信，开通40级以上升级功能，人物才能继续升级。/n左软键发送，右软键返回。"
setNoteState 1
end

send:
if getNoteContent == 7 goto sendSuit
setNoteState 2
if getNoteContent == 1 goto sendGold
if getNoteContent == 2 goto sendExp
if getNoteContent == 3 goto sendDoubleGold
if getNoteContent == 4 goto sendDoubleExp
if getNoteContent == 5 goto sendCloud
if getNoteContent == 6 goto sendRevive
if getNoteContent == 8 goto sendStone
if getNoteContent == 9 goto sendSoul
if getNoteContent == 12 goto sendLevel20
if getNoteContent == 13 goto sendLevel40
end
sendGold:
sendSMS "0000" "GOLD"
if isSendTrue == true goto paidGold
goto failed
sendExp:
sendSMS "0000" "EXP"
if isSendTrue == true goto paidExp
goto failed
sendDoubleGold:
sendSMS "0000" "DOUBLEGOLD"
if isSendTrue == true goto paidDoubleGold
goto failed
sendDoubleExp:
sendSMS "0000" "DOUBLEEXP"
if isSendTrue == true goto paidDoubleExp
goto failed
sendCloud:
sendSMS "0000" "CLOUD"
if isSendTrue == true goto paidCloud
goto failed
sendRevive:
sendSMS "0000" "REVIVE"
if isSendTrue == true goto paidRevive
goto failed
sendSuit:
setNoteState 3
sendSMS "0000" "SUIT"
if isSendTrue == true goto paidSuit
goto failed
sendStone:
sendSMS "0000" "STONE"
if isSendTrue == true goto paidStone
goto failed
sendSoul:
sendSMS "0000" "SOUL"
if isSendTrue == true goto paidSoul
goto failed
sendLevel20:
sendSMS "0000" "LEVEL20"
if isSendTrue == true goto paidLevel20
goto failed
sendLevel40:
sendSMS "0000" "LEVEL40"
if isSendTrue == true goto paidLevel40
goto failed
failed:
filed "短信发送失败，没有购买成功。"
end
paidGold:
main.getMoney 10000
setNoteState 3
end
paidExp:
experice 10000
setNoteState 3
end
paidDoubleGold:
isDoubleMoney true
setNoteState 3
end
paidDoubleExp:
isDoubleExperice true
setNoteState 3
end
paidCloud:
isCanFly true
setNoteState 3
end
paidRevive:
isAlive true
setNoteState 3
end
paidSuit:
setNoteState 4
end
paidStone:
main.changeRedStone 100
setNoteState 3
end
paidSoul:
main.changeHUN 60
setNoteState 3
end
paidLevel20:
levelT true
setNoteState 3
end
paidLevel40:
levelF true
setNoteState 3
end

end:
if getNoteContent == 12 goto endMap
if getNoteContent == 13 goto endMap
setNoteState 0
main.toState 14
end
endMap:
main.toState 2
end

died:
main.clearScript
setNoteState 7
end
