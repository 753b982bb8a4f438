/*
 * Name, gender and color of a user, as public fields filled by the constructor and open to change.
 */
package velvabex.v51.videochat.user;

public class FCUserBlock {

    public String name;
    public String gender;
    public String color;

    public FCUserBlock(String name, String gender, String color) {
        this.name = name;
        this.gender = gender;
        this.color = color;
    }
}
