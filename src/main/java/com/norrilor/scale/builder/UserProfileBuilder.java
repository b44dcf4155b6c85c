package com.norrilor.scale.builder;

/**
 * 用户资料设置
 */
public class UserProfileBuilder extends BaseBuilder {
    private int userId;
    private int gender;
    private int age;
    private float height;

    /**
     * @param userId 1:代表用户1，2表示用户2，以此类推，设置指定的用户ID是哪个用户  [1,2,3....]
     * @param gender 性别：1 男性，2 女性
     * @param age    年龄
     * @param height 身高    (cm)
     */
    public UserProfileBuilder(int userId, int gender, int age, float height) {
        super(CommandBuilder.Head_UserProfile);
        this.userId = userId;
        this.gender = gender;
        this.age = age;
        this.height = height;
    }

    @Override
    public byte[] getBytes() {
        // Gender is inverted on the wire, so male (1) is sent as 2 and any other value as 1.
        // Height is truncated to whole cm and, like age and id, cut to one byte, so anything over
        // 255 wraps.
        return new byte[]{
                getHead(),
                (byte) userId,
                (byte) (gender == 1 ? 2 : 1),
                (byte) age,
                (byte) height};
    }
}
