/*
 * Shared stateless consumer that boxes an int id and appends it to the end of the given list.
 */
package gallery;

import java.util.ArrayList;
import java.util.function.ObjIntConsumer;

public final class ListIntAdder implements ObjIntConsumer<ArrayList<Integer>> {
    public static final ListIntAdder INSTANCE = new ListIntAdder();

    @Override
    public final void accept(ArrayList<Integer> list, int id) {
        list.add(Integer.valueOf(id));
    }
}
