/* kept as it is */
var kept = 1;   // on the ignore list
