// not finished
var broken = function( {
