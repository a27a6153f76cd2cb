main:
if getZhuDianMoney == 20 goto one
if getZhuDianMoney == 40 goto two
if getZhuDianMoney == 60 goto three
toSelectDialogue 0 6 "住店\n离开" "客栈老板：住一晚80两银子，要住店吗？"
if getSelect == 1 goto bye
loseMoney 80
goto rest
one:
toSelectDialogue 0 6 "住店\n离开" "客栈老板：住一晚20两银子，要住店吗？"
if getSelect == 1 goto bye
loseMoney 20
goto rest
two:
toSelectDialogue 0 6 "住店\n离开" "客栈老板：住一晚40两银子，要住店吗？"
if getSelect == 1 goto bye
loseMoney 40
goto rest
three:
toSelectDialogue 0 6 "住店\n离开" "客栈老板：住一晚60两银子，要住店吗？"
if getSelect == 1 goto bye
loseMoney 60
rest:
actorAdd
toDialogue 0 6 "客栈老板：好好休息，精神都恢复了。"
bye:
end
