if (!window.talrifen) {
	window.talrifen = {};
}
talrifen._classes = {};
talrifen._define = function (name, ctor) {
	talrifen._classes[name] = ctor;
	return ctor;
};
