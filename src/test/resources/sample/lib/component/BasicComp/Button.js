talrifen.Button = talrifen._define("talrifen.Button", function (id, left, top, width, height) {
	this.id = id;
	this.text = "";
	this.set_text = function (value) {
		this.text = value;
	};
	this.click = function () {
		if (this.onclick) {
			this.onclick(this, {});
		}
	};
});
