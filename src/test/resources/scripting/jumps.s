main:
if getInt 7 == 7 goto intTaken
mark intNotTaken
intTaken:
if getInt 3 == 7 goto wrong
mark intFalls
if getBool true == true goto boolTaken
mark boolNotTaken
boolTaken:
if getBool false == true goto wrong
mark boolFalls
if getName == "小明" goto done
mark nameNotTaken
done:
end
wrong:
mark wrong
end
