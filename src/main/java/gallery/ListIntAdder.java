package gallery;

import java.util.ArrayList;
import java.util.function.ObjIntConsumer;

public final class ListIntAdder implements ObjIntConsumer {
    public static final ListIntAdder INSTANCE = new ListIntAdder();

    @Override
    public final void accept(Object list, int i) {
        ((ArrayList) list).add(Integer.valueOf(i));
    }
}
