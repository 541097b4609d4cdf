package com.appyet.data;

/**
 * One module of the app, as the metadata names it; its type picks the screen that opens it.
 */
public class Module {
    private long id;
    private String name;
    private String type;
    /**
     * Null until setLayout; a module without one uses the preferences' default layout.
     */
    private String layout;
    /** A forum module's address and the conversation it opens. */
    private String link;
    private String conversationId;

    /**
     * The type picks the screen that opens the module.
     */
    public Module(long id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLink() {
        return link;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setForum(String link, String conversationId) {
        this.link = link;
        this.conversationId = conversationId;
    }
}
