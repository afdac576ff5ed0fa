// Plain stand-in for the WebLogic host's request parameter table. The WebLogic host is not part of this build.
package weblogic.utils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryParams {

    private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

    public void clear() {
        params.clear();
    }

    /** name 에 value 를 더한다 (같은 이름의 값이 여럿일 수 있다). */
    public void put(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }
}
