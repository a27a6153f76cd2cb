main:
if event.getFlag 2 == 1 goto open
actorTransfer "武侠"
actorTransfer "魔巫"
actorTransfer "女真"
actorTransfer "剑豪"
actorTransfer "猎人"
actorTransfer "盗神"
event.setFlag 2 1
open:
toDialogue 0 5 "道长：想换一种职业吗？转职要300两银子。"
setGameState 13
end
