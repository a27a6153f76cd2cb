main:
toDialogue 0 1 "一\n二\n三\n四\n五\n六\n七\n八\n九\n十\n十一\n十二"
getMoney 5
end
