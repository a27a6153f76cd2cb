main:
wait
end
