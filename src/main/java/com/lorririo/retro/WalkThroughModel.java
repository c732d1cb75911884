package com.lorririo.retro;

/**
 * Each constant pairs a drawable with message and title string resources; values() returns them in
 * declaration order, MODEL1 to MODEL4.
 */
enum WalkThroughModel {

  MODEL1(R.drawable.circle_star,
      R.string.walkthrough_message_1,
      R.string.walkthrough_title_1
  ),

  MODEL2(R.drawable.circle_cloud,
      R.string.walkthrough_message_2,
      R.string.walkthrough_title_2
  ),

  MODEL3(R.drawable.circle_joy,
      R.string.walkthrough_message_3,
      R.string.walkthrough_title_3
  ),

  MODEL4(R.drawable.circle_heart,
      R.string.walkthrough_message_4,
      R.string.walkthrough_title_4
  );

  private int image;
  private int message;
  private int title;

  WalkThroughModel(int image, int message, int title) {
    this.image = image;
    this.message = message;
    this.title = title;
  }

  /**
   * Returns an identifier for the image of each slide
   *
   * @return an integer for the image
   */
  public int getImage() {
    return image;
  }

  /**
   * Returns an identifier that represents the description of each slide
   *
   * @return an integer for the text description
   */
  public int getMessage() {
    return message;
  }

  /**
   * Returns an identifier that represents the title of each slide.
   *
   * @return an integer for the title
   */
  public int getTitle() {
    return title;
  }
}
