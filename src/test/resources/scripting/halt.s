main:
mark one
wait
mark two
end
