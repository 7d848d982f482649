talrifen._platform = {
	name: "browser",
	now: function () {
		return new Date().getTime();
	}
};
