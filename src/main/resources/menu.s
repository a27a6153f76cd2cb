main:
setBackground "/picture/title.png"
addItem "新的游戏" "newGame"
addItem "继续游戏" "continue"
addItem "音乐" "music"
addItem "退出游戏" "exit"
end
