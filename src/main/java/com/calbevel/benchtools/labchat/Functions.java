package com.calbevel.benchtools.labchat;

public class Functions {

    /**
     * Prefixes the fixed host with no separator, so mProfileImgUrl must supply its own leading
     * slash.
     */
    public static StringBuilder createUrlImage(String mProfileImgUrl) {

        StringBuilder urlImage = new StringBuilder();
        urlImage.append("http://www.paperfeed.example").append(mProfileImgUrl);

        return urlImage;
    }

}
