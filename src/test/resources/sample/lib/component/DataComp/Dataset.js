talrifen.NormalDataset = talrifen._define("talrifen.NormalDataset", function (id) {
	this.id = id;
	this.rows = [];
	this.getColumn = function (row, column) {
		return this.rows[row] ? this.rows[row][column] : undefined;
	};
});
