talrifen.Static = talrifen._define("talrifen.Static", function (id, left, top, width, height) {
	this.id = id;
	this.text = "";
	this.set_text = function (value) {
		this.text = value;
	};
});
