proto bundled csjs1/proto-1.0.0
