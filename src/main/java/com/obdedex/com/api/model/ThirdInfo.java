/*
 * Profile data returned by a third-party login, converted into a UserModel for registration.
 * toString prints every field for logging.
 */
package com.obdedex.com.api.model;

import com.obdedex.com.util.Logger;

public class ThirdInfo {
    public String type; //qq, sina, wx, facebook
    public String id;
    public String name;
    public String gender;
    public String city;
    public String province;
    public String imageUrl;
    public String location;
    public String desc; //description

    public String unionId;

    public UserModel toUserModel() {
        // A null type would make the string switch throw, so the method logs and returns null
        // instead, and callers have to handle that null.
        if (this.type == null) {
            Logger.error("UserService", "fromThirdInfo: info.type is null");
            return null;
        }

        final UserModel model = new UserModel();

        // type
        switch (this.type) {
            case "qq":
                model.setQqId(this.id);
                break;
            case "sina":
                model.setSinaId(this.id);
                break;
            case "wx":
                model.setWxId(this.id);
                break;
            case "facebook":
                model.setFackbookId(this.id);
                break;
        }

        model.setRegId(this.id);
        model.setRegType(this.type);

        // City and province are not copied into the model; only location is.
        model.setGender(this.gender);

        model.setLocation(this.location);
        model.setThumb(this.imageUrl);
        model.setNickname(this.name);
        model.setDescription(this.desc);
        model.setThirdUnionId(this.unionId);

        return model;
    }

    @Override
    public String toString() {
        return "ThirdInfo{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", location='" + location + '\'' +
                ", desc='" + desc + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
