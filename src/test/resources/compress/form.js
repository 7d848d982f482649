/*
 * A form script in the generated layout: the outer function gives the form's initializer.
 */
(function()
{
    return function()
    {
        // form properties
        this.set_name("sample");
        this.set_titletext("Sample form");

        // script of the form
        this.registerScript("sample.xfdl", function() {
            // sums the items of a list
            this.sumItems = function(items)
            {
                var total = 0;
                for (var index = 0; index < items.length; index++)
                {
                    total += items[index];
                }
                return total;
            };

            /* evaluates an expression over the form's factor */
            this.evalItems = function(expression)
            {
                var factor = 10;
                return eval(expression);
            };
        });
    };
})();
