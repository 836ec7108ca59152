package unnamed;

/** Maps one corner size to another (a shape's corners adjusted as a whole). */
public interface CornerMeasureTransform {
    CornerMeasure transform(CornerMeasure measure);
}
