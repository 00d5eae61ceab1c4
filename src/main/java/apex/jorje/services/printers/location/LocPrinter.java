/*
 * Renders a source location as a localized label: a real location shows its start index, end
 * index, line and column in that order, and any other location gets a fixed synthetic label with
 * no numbers.
 */
package apex.jorje.services.printers.location;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class LocPrinter implements Printer<Location> {
    @Override
    public String print(Location loc, PrintContext ctx) {
        return Locations.isReal(loc)
            ? I18nSupport.getLabel(
                "real.loc",
                loc.getStartIndex(),
                loc.getEndIndex(),
                loc.getLine(),
                loc.getColumn())
            : I18nSupport.getLabel("synthetic.loc");
    }
}
