main:
event.setFlag 2 1
end
