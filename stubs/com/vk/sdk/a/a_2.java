// Stand-in for the VK SDK's VKApi (obfuscated com.vk.sdk.a.a_2): a() the wall, b() audio, c()
// groups; each section's methods make the requests named below, in that order.
package com.vk.sdk.a;

public class a_2 {
    private final String[] methods;

    private a_2(String... methods) {
        this.methods = methods;
    }

    public static a_2 a() {
        // Only wall.post, though VK's wall section also gets posts and VkApi answers wall.get.
        return new a_2("wall.post");
    }

    public static a_2 b() {
        return new a_2("audio.get", "audio.search", "audio.add", "audio.delete",
                "audio.getRecommendations", "audio.getPopular");
    }

    public static a_2 c() {
        return new a_2("groups.isMember", "groups.join");
    }

    public f a(d_2 params) {
        return new f(methods[0], params);
    }

    public f b(d_2 params) {
        return new f(methods[1], params);
    }

    public f c(d_2 params) {
        return new f(methods[2], params);
    }

    public f d(d_2 params) {
        return new f(methods[3], params);
    }

    public f e(d_2 params) {
        return new f(methods[4], params);
    }

    public f f(d_2 params) {
        return new f(methods[5], params);
    }
}
