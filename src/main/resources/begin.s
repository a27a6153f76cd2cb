main:
addActor "主角"
mission "在城镇里做好准备，再到城外原野打败黑风寨主。"
toBackGround 0
toCueZhang 40 0 "/picture/cue.png" "/picture/cue.sprite"
toDialogue 0 1 "少年离开家乡，来到一座小城镇。\n听说城外原野上，黑风寨主正在作乱。"
closeBackGround
toState 2
runScript "/event/toTown.s"
end
