// Stand-in for the Facebook SDK 3 (not available here): a Facebook user as the Graph API gives it.
package com.facebook.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GraphUser {
    private final Map<String, Object> mFields;

    public GraphUser(String id, String name, String email) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", id);
        fields.put("name", name);
        fields.put("email", email);
        mFields = Collections.unmodifiableMap(fields);
    }

    public String getId() {
        return (String) mFields.get("id");
    }

    public String getName() {
        return (String) mFields.get("name");
    }

    /**
     * The user's fields by Graph API name: "id", "name" and "email".
     */
    public Map<String, Object> asMap() {
        return mFields;
    }
}
