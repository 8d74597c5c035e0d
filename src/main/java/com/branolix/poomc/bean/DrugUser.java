/*
 * Inherits every CommuityUser field and adds is_community, an int kept as sent rather than a
 * boolean; an unset value reads as 0.
 */
package com.branolix.poomc.bean;

/** A member in the search over all members: a community list row that also says whether the member is in the community. */
public class DrugUser extends CommuityUser {

    private int is_community;

    public int getIs_community() {
        return is_community;
    }

    public void setIs_community(int is_community) {
        this.is_community = is_community;
    }
}
