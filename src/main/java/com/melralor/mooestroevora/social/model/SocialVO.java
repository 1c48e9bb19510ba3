package com.melralor.mooestroevora.social.model;

import java.io.Serializable;

/**
 * One entry of the social list, kept by SocialModel, which writes it to a file. No code reads its
 * fields yet: the social screens add the ones they use.
 */
public class SocialVO implements Serializable {

    private static final long serialVersionUID = 8868069223667823802L;

}
