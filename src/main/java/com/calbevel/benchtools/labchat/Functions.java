/*
 * Builds a profile image URL by appending the given path to the host that ClientFactory.host
 * returns, and hands back the StringBuilder itself so callers can append more.
 */
package com.calbevel.benchtools.labchat;

import com.calbevel.benchtools.api.ClientFactory;
public class Functions {

    public static StringBuilder createUrlImage(String mProfileImgUrl) {

        StringBuilder urlImage = new StringBuilder();
        urlImage.append(ClientFactory.host("http://www.paperfeed.example")).append(mProfileImgUrl);

        return urlImage;
    }

}
