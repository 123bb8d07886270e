package com.tcs.efiling.itr.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One Utility entry under Utilitys; nothing reads its content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Utility {
}
