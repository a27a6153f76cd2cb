# arguments reach the handler in written order
main:
say 5 "两个 词" true -3
end
