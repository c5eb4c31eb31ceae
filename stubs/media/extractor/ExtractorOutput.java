// Stand-in for ExoPlayer's ExtractorOutput: receives an extractor's tracks and seek map.
package media.extractor;

public interface ExtractorOutput {

  TrackOutput track(int id, int type);

  void endTracks();

  void seekMap(SeekMap seekMap);
}
