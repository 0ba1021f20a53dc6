package com.brivitra.patientengagement.education.enums;

import com.brivitra.patientengagement.education.models.EducationElement;

/**
 *
 * Type of the Education Element
 */
public enum EducationElementTypeEnum {

  /**
   * Education Element is of type Title
   */
  Title,

  /**
   * Education element is of type Topic
   */
  Topic,

  /**
   * Education element is of type Point
   */
  Point,

  /**
   * Education Element is of an unknown type
   */
  Unknown;


  /**
   * Counts the '^'-separated segments of the element key: "a" is Title, "a^b" is Topic, "a^b^c" or
   * longer is Point. A null key gives Title. Unknown is never returned here, and element must not
   * be null.
   */
  public static EducationElementTypeEnum fromElement(EducationElement element)
{
  int typeLevel = 0;
  String elementKey = element.getElementKey();
  if (elementKey != null) {
    String keySegments[] = elementKey.split("\\^");
    typeLevel = keySegments.length;
  }

  if (typeLevel > 2) {
    return EducationElementTypeEnum.Point;
  } else if (typeLevel > 1) {
    return EducationElementTypeEnum.Topic;
  } else {
    return EducationElementTypeEnum.Title;
  }
}
}
