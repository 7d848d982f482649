if (!window.extutil) {
	window.extutil = {
		trim: function (value) {
			return String(value).replace(/^\s+|\s+$/g, "");
		}
	};
}
