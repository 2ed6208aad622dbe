/*
 * Turns PBRT scene text into factories, lights and geometric primitives, and later builds a
 * renderer and a scene from them. The read methods set the home directory and run parseFile, which
 * hands each statement to parseStatement. Option statements before WorldBegin only record
 * "current" factories, which optionsEnd copies into the renderer fields when WorldBegin is
 * reached. Shape and LightSource statements create their objects at once from the current
 * transform, material and area light, and the attribute and transform stacks save and restore that
 * state. createRenderer and createScene are called after reading and use empty-parameter factories
 * for anything never set.
 */
package org.quavinix.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedList;

import org.quavinix.core.Aggregate;
import org.quavinix.core.AnimatedTransform;
import org.quavinix.core.AreaLight;
import org.quavinix.core.Camera;
import org.quavinix.core.Film;
import org.quavinix.core.GeometricPrimitive;
import org.quavinix.core.Light;
import org.quavinix.core.Material;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Primitive;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Renderer;
import org.quavinix.core.Sampler;
import org.quavinix.core.Scene;
import org.quavinix.core.Shape;
import org.quavinix.core.Spectrum;
import org.quavinix.core.SurfaceIntegrator;
import org.quavinix.core.Texture;
import org.quavinix.core.Transform;
import org.quavinix.core.VolumeIntegrator;
import org.quavinix.renderers.SamplerRenderer;

/**
 * Reads a whole scene from PBRT source files.
 */
public class PBRTSceneReader implements SceneReader, FactoryContext {

    // The next fields store persistent state information.
    private Transform currentTransform = new Transform();
    /**
     * Named coordinate systems for CoordSysTransform; in this class only optionsEnd writes an
     * entry, the inverse of the transform in effect at WorldBegin, under "camera".
     */
    private HashMap<String, Transform> namedTransforms = new HashMap<String, Transform>();
    /**
     * Filled by each Shape statement, cleared by worldBegin and copied into the aggregate by
     * createScene.
     */
    private LinkedList<Primitive> primitives = new LinkedList<Primitive>();
    /**
     * Filled by each LightSource statement; unlike primitives, worldBegin does not clear it, so
     * lights persist across repeated reads.
     */
    private LinkedList<Light> lights = new LinkedList<Light>();

    // The next fields store temporary information, that is used while reading
    // a single PBRT source file.
    private FilmFactory currentFilmFactory;
    private SamplerFactory currentSamplerFactory;
    private FilterFactory currentFilterFactory;
    private AcceleratorFactory currentAcceleratorFactory;
    private CameraFactory currentCameraFactory;
    /**
     * Holds the last LightSource parameters; the light itself is created and stored as soon as the
     * statement is parsed.
     */
    private LightFactory currentLightFactory;
    /**
     * Applies to every following Shape until AttributeEnd restores the saved value, so several
     * shapes can share one area light factory.
     */
    private AreaLightFactory currentAreaLightFactory;
    /**
     * Used by each Shape; when null, Shape falls back to a factory with empty parameters.
     */
    private MaterialFactory currentMaterialFactory;
    private ShapeFactory currentShapeFactory;
    private TextureFactory currentTextureFactory;
    /**
     * Float textures by the name their Texture statement gives them.
     */
    private HashMap<String, Texture<Float>> floatTextures = new HashMap<>();
    /**
     * What AttributeBegin and TransformBegin save for their End statement.
     */
    private LinkedList<Object[]> attributeStack = new LinkedList<>();
    /**
     * Holds only transforms and is independent of attributeStack, so TransformEnd and AttributeEnd
     * never check each other's nesting.
     */
    private LinkedList<Transform> transformStack = new LinkedList<>();
    private SurfaceIntegratorFactory currentSurfaceIntegratorFactory;
    private VolumeIntegratorFactory currentVolumeIntegratorFactory;

    // The next fields store temporary information, that is used while
    // building the renderer.
    private FilmFactory filmFactory;
    private SamplerFactory samplerFactory;
    private FilterFactory filterFactory;
    private AcceleratorFactory acceleratorFactory;
    private CameraFactory cameraFactory;
    /**
     * Holds the transform accumulated before WorldBegin; createRenderer inverts it to get the
     * camera-to-world transform.
     */
    private Transform cameraTransform = new Transform();
    private SurfaceIntegratorFactory surfaceIntegratorFactory;
    private VolumeIntegratorFactory volumeIntegratorFactory;

    // The next fields store additional temporary information.
    private File homeDir;
    /**
     * True between WorldBegin and WorldEnd.
     */
    private boolean isInWorld;

    @Override
    public void read(File f) throws IOException {
        // The file is decoded as UTF-8 and its parent directory becomes the home directory, so
        // Include names resolve relative to the top-level file; the finally block closes the
        // reader even when parsing throws.
        Reader in = new InputStreamReader(new BufferedInputStream(new FileInputStream(f)), "UTF-8");
        try {
            read(in, f.getParentFile());
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the stream as UTF-8 and hands it to the Reader overload.
     */
    private void read(InputStream in, File homeDir) throws IOException {
        read(new InputStreamReader(in, "UTF-8"), homeDir);
    }

    @Override
    public void read(Reader in, File homeDir) throws IOException {
        // Each read runs parseFile, which resets the option factories and the current transform;
        // lights and namedTransforms carry over from earlier reads.
        this.homeDir = homeDir;
        parseFile(createTokenizer(in));
    }

    /**
     * Sets up the tokenizer for PBRT syntax: '#' line comments, C and C++ style comments, and
     * exponent parsing for numbers.
     */
    private StreamPosTokenizer createTokenizer(Reader in) {
        StreamPosTokenizer tt = new StreamPosTokenizer(in);
        tt.commentChar('#');
        tt.slashSlashComments(true);
        tt.slashStarComments(true);
        tt.parseExponents();
        return tt;
    }

    // <editor-fold defaultstate="collapsed" desc="Parsing">
    /**
     * file = statement*
     */
    private void parseFile(StreamPosTokenizer tt) throws IOException {
        // optionsBegin must run first so option factories from an earlier read do not leak into
        // this one.
        sceneBegin();
        optionsBegin();
        // The token is read only to test for end of input and is pushed back so parseStatement
        // sees it as the statement's first token.
        while (tt.nextToken() != StreamPosTokenizer.TT_EOF) {
            tt.pushBack();
            parseStatement(tt);
        }
        sceneEnd();

    }

    /**
     * Maps the expected token type to readable text and then always throws through the other
     * overload; any type not listed is shown as a character, so ']' becomes "']'".
     */
    private void error(StreamPosTokenizer tt, String description, int expectedTType) throws IOException {
        String expected;
        switch (expectedTType) {
            case StreamPosTokenizer.TT_EOF:
                expected = "end-of-file";
                break;
            case StreamPosTokenizer.TT_EOL:
                expected = "end-of-line";
                break;
            case StreamPosTokenizer.TT_NUMBER:
                expected = "number";
                break;
            case StreamPosTokenizer.TT_WORD:
                expected = "word";
                break;
            case '"':
                expected = "quoted-string";
                break;
            default:
                expected = "'" + (char) expectedTType + "'";
                break;

        }
        error(tt, description, expected);
    }

    private void error(StreamPosTokenizer tt, String description, String expected) throws IOException {
        String found;
        switch (tt.ttype) {
            case StreamPosTokenizer.TT_EOF:
                found = "end-of-file";
                break;
            case StreamPosTokenizer.TT_EOL:
                found = "end-of-line";
                break;
            case StreamPosTokenizer.TT_NUMBER:
                found = Double.toString(tt.nval);
                break;
            case StreamPosTokenizer.TT_WORD:
                found = tt.sval;
                break;
            case '"':
                found = '"' + tt.sval + '"';
                break;
            default:
                found = "'" + (char) tt.ttype + "'";
                break;

        }
        throw new ParseException(description + ", expected:" + expected + ", found:" + found + ", line:" + tt.lineno(), tt.getStartPosition(), tt.getEndPosition());
    }

    /**
     * statement = "AttributeBegin" or
     * "AttributeEnd" or
     * "Include" string-constant or
     * "TransformBegin" or
     * "TransformEnd" or
     * "WorldBegin" or
     * "WorldEnd" or
     * parameter-statement
     */
    private void parseStatement(StreamPosTokenizer tt) throws IOException {
        // Every statement must begin with a bare word; a number or quote here is an error.
        if (tt.nextToken() != StreamPosTokenizer.TT_WORD) {
            error(tt, "PBRT statement identifier", StreamPosTokenizer.TT_WORD);
        }
        String identifier = tt.sval;
        if (identifier.equals("AttributeBegin")) {
            attributeBegin();
        } else if (identifier.equals("AttributeEnd")) {
            // Checked before popping so an unbalanced AttributeEnd gives a ParseException with a
            // position instead of the NoSuchElementException that LinkedList.pop throws on an
            // empty list.
            if (attributeStack.isEmpty()) {
                throw new ParseException("AttributeEnd without AttributeBegin, line:" + tt.lineno(), tt.getStartPosition(), tt.getEndPosition());
            }
            attributeEnd();
        } else if (identifier.equals("Include")) {
            // Pushed back so parseIncludeStatement can re-read and check the keyword and record
            // its start position.
            tt.pushBack();
            parseIncludeStatement(tt);
        } else if (identifier.equals("TransformBegin")) {
            transformBegin();
        } else if (identifier.equals("TransformEnd")) {
            if (transformStack.isEmpty()) {
                throw new ParseException("TransformEnd without TransformBegin, line:" + tt.lineno(), tt.getStartPosition(), tt.getEndPosition());
            }
            transformEnd();
        } else if (identifier.equals("WorldBegin")) {
            // optionsEnd must run before worldBegin, because it saves the current transform as the
            // camera transform and worldBegin then resets it to identity.
            optionsEnd();
            worldBegin();
        } else if (identifier.equals("WorldEnd")) {
            // Only clears the flag; nothing is rendered or built here.
            worldEnd();
        } else {
            // Any other word names a parameter statement and is pushed back for
            // parseParameterStatement.
            tt.pushBack();
            parseParameterStatement(tt);
        }
    }

    /**
     * parameter-statement = parameter-statement-identifier parameter-list
     */
    private void parseParameterStatement(StreamPosTokenizer tt) throws IOException {
        if (tt.nextToken() != StreamPosTokenizer.TT_WORD) {
            error(tt, "PBRT parameter-statement identifier", StreamPosTokenizer.TT_WORD);
        }
        // Start offset and line are taken before the parameters are read so that errors can span
        // the whole statement.
        int startpos = tt.getStartPosition();
        int lineno = tt.lineno();
        String identifier = tt.sval;
        HashMap<String, Object> params = parseParameterList(tt);

        try {

            // Option statements only verify and record their factory; the objects are built later
            // in createRenderer or createScene, and a later statement of the same kind replaces
            // the earlier one.
            if (identifier.equals("Accelerator")) {
                currentAcceleratorFactory = new AcceleratorFactory(params);
                currentAcceleratorFactory.verifyParameters();
            } else if (identifier.equals("Camera")) {
                currentCameraFactory = new CameraFactory(params);
                currentCameraFactory.verifyParameters();
            } else if (identifier.equals("Film")) {
                currentFilmFactory = new FilmFactory(params);
                currentFilmFactory.verifyParameters();
            } else if (identifier.equals("PixelFilter")) {
                currentFilterFactory = new FilterFactory(params);
                currentFilterFactory.verifyParameters();
            } else if (identifier.equals("AreaLightSource")) {
                currentAreaLightFactory = new AreaLightFactory(params);
                currentAreaLightFactory.verifyParameters();
            } else if (identifier.equals("LightSource")) {
                currentLightFactory = new LightFactory(params);
                currentLightFactory.verifyParameters();
                // The light gets a clone of the transform in effect here, then is created
                // immediately and appended to lights.
                currentLightFactory.put("transform", currentTransform.clone());
                lights.add(currentLightFactory.create(this));
            } else if (identifier.equals("Material")) {
                currentMaterialFactory = new MaterialFactory(params);
                currentMaterialFactory.verifyParameters();
            } else if (identifier.equals("Sampler")) {
                currentSamplerFactory = new SamplerFactory(params);
                currentSamplerFactory.verifyParameters();
            } else if (identifier.equals("Shape")) {
                currentShapeFactory = new ShapeFactory(params);
                currentShapeFactory.verifyParameters();
                // Instantiate all objects at this point.

                MaterialFactory mf;
                // Without a Material statement, shapes get the material factory's defaults.
                if (currentMaterialFactory == null) {
                    mf = new MaterialFactory(new HashMap<String, Object>());
                } else {
                    mf = currentMaterialFactory;
                }
                AreaLightFactory alf = currentAreaLightFactory;
                // The current transform is captured per shape before creation.
                currentShapeFactory.put("transform", currentTransform.clone());
                // The material and shape are built before the area light, since the area light
                // factory receives the shape; the same factory is reused by later shapes, each
                // overwriting its "shape" entry.
                Material mat = mf.create(this);
                Shape shape = currentShapeFactory.create(this);
                AreaLight areaLight = null;
                if (alf != null) {
                    alf.put("shape", shape);
                    areaLight = alf.create(this);
                }
                primitives.add(new GeometricPrimitive(shape, mat, areaLight));
            } else if (identifier.equals("SurfaceIntegrator")) {
                currentSurfaceIntegratorFactory = new SurfaceIntegratorFactory(params);
                currentSurfaceIntegratorFactory.verifyParameters();
            } else if (identifier.equals("VolumeIntegrator")) {
                currentVolumeIntegratorFactory = new VolumeIntegratorFactory(params);
                currentVolumeIntegratorFactory.verifyParameters();
            } else if (identifier.equals("Texture")) {
                // Flags in "name" hold the bare quoted words, such as Texture "bump" "float"
                // "imagemap" giving [bump, float, imagemap]. The identifier is removed before the
                // factory is built, so the factory sees [float, imagemap].
                @SuppressWarnings("unchecked")
                LinkedList<String> names = (LinkedList<String>) params.get("name");
                if (names == null || names.size() < 1) {
                    error(tt, "Texture identifier missing", "\"identifier\"");
                }
                String textureId = names.removeFirst();
                currentTextureFactory = new TextureFactory(params);
                currentTextureFactory.verifyParameters();
                // Only float textures are created and kept for findFloatTexture; other types are
                // verified and dropped. With only an identifier, getFirst throws on the empty list
                // and the outer catch turns that into a ParseException.
                if (names.getFirst().equals("float")) {
                    floatTextures.put(textureId, currentTextureFactory.create(this));
                }
            } else if (identifier.equals("Identity")) {
                currentTransform = new Transform();
            } else if (identifier.equals("ConcatTransform")
                    || identifier.equals("LookAt")
                    || identifier.equals("Rotate")
                    || identifier.equals("Scale")
                    || identifier.equals("Translate")) {
                // The statement name is stored under "type" so that a single factory can build
                // each kind of transform.
                params.put("type", identifier);
                TransformFactory tf = new TransformFactory(params);
                tf.verifyParameters();
                try {
                    // The new transform is multiplied on the right of the current one, so
                    // successive statements build up a single accumulated transform.
                    currentTransform = currentTransform.mul(tf.create(this));
                } catch (Throwable t) {
                    t.printStackTrace();
                    // The error spans from the statement keyword to just before the token that
                    // follows the statement.
                    throw new ParseException(((t.getMessage() == null) ? t.toString() : t.getMessage()) + ", line:" + lineno, startpos, tt.getStartPosition() - 1);
                }
            } else if (identifier.equals("Transform")) {
                params.put("type", identifier);
                TransformFactory tf = new TransformFactory(params);
                tf.verifyParameters();
                try {
                    // Unlike the cases above, Transform replaces the current transform instead of
                    // combining with it.
                    currentTransform = tf.create(this);
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw new ParseException(((t.getMessage() == null) ? t.toString() : t.getMessage()) + ", line:" + lineno, startpos, tt.getStartPosition() - 1);
                }
            } else if (identifier.equals("CoordinateSystem")) {
                // We have not yet implemented custom coordinate systems
                throw new ParseException("Unsupported statement: \"" + identifier + "\", line:" + lineno, startpos, tt.getStartPosition() - 1);
            } else if (identifier.equals("CoordSysTransform")) {
                @SuppressWarnings("unchecked")
                LinkedList<String> names = (LinkedList<String>) params.get("name");
                if (names == null || names.size() < 1) {
                    error(tt, "CoordSysTransform identifier missing", "\"identifier\"");
                }
                // Only the first name is used, and it must already be in namedTransforms; "camera"
                // is only there after a WorldBegin.
                String name = names.getFirst();
                Transform t = namedTransforms.get(name);
                if (t == null) {
                    throw new ParseException("CoordSysTransform transform \"" + name + "\" not defined (yet), line:" + lineno, startpos, tt.getStartPosition() - 1);
                }
                // Copies the named transform's values into the current transform object instead of
                // replacing the reference.
                currentTransform.setTo(t);
            } else {
                throw new ParseException("Unsupported statement \"" + identifier + "\", line:" + lineno, startpos, tt.getStartPosition() - 1);
            }
        } catch (ParseException e) {
            throw e;
        } catch (Throwable te) {
            ParseException e = new ParseException(te.getMessage() + ", line:" + lineno, startpos, tt.getStartPosition() - 1);
            e.initCause(te);
            throw e;
        }
    }

    /**
     * parameter-list = number-parameter-list or
     * "[" number-parameter-list "]" or
     * named-parameter-list
     */
    private HashMap<String, Object> parseParameterList(StreamPosTokenizer tt) throws IOException {
        // The first token decides the form: a number starts a bare number list, '[' a bracketed
        // one, and a quote a named list. Anything else, such as the next keyword after Identity,
        // is pushed back and yields an empty map.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (tt.nextToken() == StreamPosTokenizer.TT_NUMBER) {
            tt.pushBack();
            parseFloatParameterList(tt, params);
        } else if (tt.ttype == '[') {
            // The '[' has already been consumed here, so it is not pushed back; the closing ']' is
            // then required.
            parseFloatParameterList(tt, params);
            if (tt.nextToken() != ']') {
                error(tt, "parameter-list", ']');
            }
        } else if (tt.ttype == '"') {
            tt.pushBack();
            parseNamedParameterList(tt, params);
        } else {
            tt.pushBack();
        }
        return params;
    }

    /**
     * parameter-list = number+
     */
    private void parseFloatParameterList(StreamPosTokenizer tt, HashMap<String, Object> params) throws IOException {
        // Collects numbers until the first non-number and stores them under "floats", so Translate
        // 1 0 -5 gives [1.0, 0.0, -5.0]; "[ ]" gives an empty list.
        LinkedList<Float> floats = new LinkedList<Float>();
        while (tt.nextToken() == StreamPosTokenizer.TT_NUMBER) {
            floats.add((float) tt.nval);
        }
        params.put("floats", floats);
        // The token that ended the list belongs to the caller and is pushed back.
        tt.pushBack();
    }

    /**
     * named-parameter-list = named-parameter+
     * named-parameter = "name" or
     * type name "[" data-list "]" or
     * type name data-list
     */
    private void parseNamedParameterList(StreamPosTokenizer tt, HashMap<String, Object> params) throws IOException {
        // Each quoted string is split on whitespace. One word is a flag added to the "name" list,
        // two words are type and identifier followed by data, and more is an error. For example
        // "float radius" [2] gives radius=[2.0], and a repeated identifier overwrites the earlier
        // value.
        while (tt.nextToken() == '"') {
            String[] split = tt.sval.split("\\s+");
            switch (split.length) {
                case 1:
                    @SuppressWarnings("unchecked")
                    LinkedList<String> flags = (LinkedList<String>) params.get("name");
                    // The parameter was not present in the HashMap, we have
                    // to create a new LinkedList and add it to the HashMap
                    if (flags == null) {
                        flags = new LinkedList<String>();
                        params.put("name", flags);
                    }
                    flags.add(split[0]);
                    break;
                case 2:
                    String type = split[0];
                    String identifier = split[1];
                    params.put(identifier, parseData(tt, type));
                    break;
                default:
                    error(tt, "Named Parameter List", "\"flag\" or \"type identifier\"");
                    break;
            }
        }
        // The first non-quote token ends the list and is pushed back for the next statement.
        tt.pushBack();
    }

    /**
     * data-list = "[" number-list "]" or
     * "[" string-constant+ "]" or number-list or string-constant
     */
    private Object parseData(StreamPosTokenizer tt, String type) throws IOException {
        // A bool value must be exactly one bracketed quoted "true" or "false".
        if (type.equals("bool")) {
            if (tt.nextToken() != '[') {
                error(tt, "bool-data", '[');
            }
            if (tt.nextToken() != '"') {
                error(tt, "bool-data", '"');
            }
            Object value;
            if (tt.sval.equals("false")) {
                value = Boolean.FALSE;
            } else if (tt.sval.equals("true")) {
                value = Boolean.TRUE;
            } else {
                error(tt, "bool-data", "\"true\" or \"false\"");
                return null;
            }
            if (tt.nextToken() != ']') {
                error(tt, "bool-data", ']');
            }
            return value;
        } else if (type.equals("color")) {
            // data = "[" number-data "]"
            if (tt.nextToken() != '[') {
                error(tt, "color-data", '[');
            }
            LinkedList<Spectrum> spectrums = new LinkedList<Spectrum>();
            // Colors are read three numbers at a time into RGBSpectrum objects, so [0.5 0.5 0.8 1
            // 1 1] gives two spectra. A count that is not a multiple of three fails when ']' is
            // met where a number was expected.
            while (tt.nextToken() != ']') {
                tt.pushBack();
                float[] c = new float[3];
                for (int i = 0; i < 3; i++) {
                    if (tt.nextToken() != StreamPosTokenizer.TT_NUMBER) {
                        error(tt, "color-data", StreamPosTokenizer.TT_NUMBER);
                    }
                    c[i] = (float) tt.nval;
                }
                spectrums.add(new RGBSpectrum(c));
            }
            return spectrums;
        } else if (type.equals("float")) {
            // data = "[" number-data "]"
            if (tt.nextToken() != '[') {
                error(tt, "float-data", '[');
            }
            LinkedList<Float> floats = new LinkedList<Float>();
            while (tt.nextToken() != ']') {
                if (tt.ttype != StreamPosTokenizer.TT_NUMBER) {
                    error(tt, "integer-data", StreamPosTokenizer.TT_NUMBER);
                }
                floats.add((float) tt.nval);
            }
            return floats;
        } else if (type.equals("integer")) {
            // data = "[" number-data "]"
            if (tt.nextToken() != '[') {
                error(tt, "integer-data", '[');
            }
            LinkedList<Integer> ints = new LinkedList<Integer>();
            while (tt.nextToken() != ']') {
                if (tt.ttype != StreamPosTokenizer.TT_NUMBER) {
                    error(tt, "integer-data", StreamPosTokenizer.TT_NUMBER);
                }
                // The cast truncates toward zero, so 2.7 is stored as 2.
                ints.add((int) tt.nval);
            }
            return ints;
        } else if (type.equals("normal")) {
            // data = "[" number-data "]"
            if (tt.nextToken() != '[') {
                error(tt, "normal-data", '[');
            }
            LinkedList<Normal> normals = new LinkedList<Normal>();
            // Normals are read as x, y, z triples in the same way as colors.
            while (tt.nextToken() != ']') {
                tt.pushBack();
                float[] c = new float[3];
                for (int i = 0; i < 3; i++) {
                    if (tt.nextToken() != StreamPosTokenizer.TT_NUMBER) {
                        error(tt, "normal-data", StreamPosTokenizer.TT_NUMBER);
                    }
                    c[i] = (float) tt.nval;
                }
                normals.add(new Normal(c[0], c[1], c[2]));
            }
            return normals;
        } else if (type.equals("point")) {
            // data = "[" number-data "]"
            if (tt.nextToken() != '[') {
                error(tt, "point-data", '[');
            }
            LinkedList<Point> points = new LinkedList<Point>();
            // Points are read as x, y, z triples in the same way as colors.
            while (tt.nextToken() != ']') {
                tt.pushBack();
                float[] c = new float[3];
                for (int i = 0; i < 3; i++) {
                    if (tt.nextToken() != StreamPosTokenizer.TT_NUMBER) {
                        error(tt, "point-data", StreamPosTokenizer.TT_NUMBER);
                    }
                    c[i] = (float) tt.nval;
                }
                points.add(new Point(c[0], c[1], c[2]));
            }
            return points;
        } else if (type.equals("string")) {
            // Brackets are optional for a string, but only one string is taken, so ["a" "b"] fails
            // because ']' is expected after "a".
            boolean hasBrakets;
            if (tt.nextToken() == '[') {
                hasBrakets = true;
            } else {
                hasBrakets = false;
                tt.pushBack();
            }
            if (tt.nextToken() != '"') {
                error(tt, "string-data", '"');
            }
            String value = tt.sval;
            if (hasBrakets) {
                if (tt.nextToken() != ']') {
                    error(tt, "string-data", ']');
                }
            }
            return value;
        } else if (type.equals("texture")) {
            // A texture value is one quoted name without brackets, returned as the bare name.
            if (tt.nextToken() != '"') {
                error(tt, "texture-data", '"');
            }
            return tt.sval;
        } else {
            // Unknown type names are reported with the type itself as the expected text.
            error(tt, "data", type);
            return null;
        }
    }

    /**
     * include = "Include" string-constant
     */
    private void parseIncludeStatement(StreamPosTokenizer tt) throws IOException {
        // Because the keyword was pushed back, this is the offset of "Include", so errors can
        // cover the whole statement.
        int startpos = tt.getStartPosition();
        if (tt.nextToken() != StreamPosTokenizer.TT_WORD || !tt.sval.equals("Include")) {
            error(tt, "Include-statement \"Include\" keyword expected", StreamPosTokenizer.TT_WORD);
        }
        if (tt.nextToken() != '"') {
            error(tt, "Include-statement filename expected", '"');
        }
        // The file is resolved against the top-level home directory, not the directory of the file
        // doing the including.
        File file = new File(homeDir, tt.sval);
        Reader in = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8");
        StreamPosTokenizer tt2 = createTokenizer(in);
        try {
            // Included statements run on a new tokenizer but share all reader state, so they
            // change the same transforms, factories and lists as the including file, and
            // optionsBegin is not run again.
            while (tt2.nextToken() != StreamPosTokenizer.TT_EOF) {
                tt2.pushBack();
                parseStatement(tt2);
            }
        } catch (ParseException e) {
            // Errors are reported with the include file's name and the span of the Include
            // statement in the outer file; the inner message still gives the inner line.
            ParseException pe = new ParseException("Error in include file \"" + tt.sval + "\": " + e.getMessage(), startpos, tt.getEndPosition());
            pe.initCause(e);
            throw pe;
        } finally {
            in.close();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Creating the Model">
    private void attributeBegin() {
        // Saves the transform, the material and the area light; AttributeEnd restores them.
        attributeStack.push(new Object[]{currentTransform.clone(), currentMaterialFactory, currentAreaLightFactory});
    }

    /**
     * Restores the transform, material and area light in the array order used by attributeBegin.
     */
    private void attributeEnd() {
        Object[] attributes = attributeStack.pop();
        currentTransform = (Transform) attributes[0];
        currentMaterialFactory = (MaterialFactory) attributes[1];
        currentAreaLightFactory = (AreaLightFactory) attributes[2];
    }

    /**
     * Saves only the transform; materials and area lights are left untouched.
     */
    private void transformBegin() {
        transformStack.push(currentTransform.clone());
    }

    private void transformEnd() {
        currentTransform = transformStack.pop();
    }

    /**
     * Statements after WorldBegin start from the identity transform and a fresh list of
     * primitives, but lights are kept.
     */
    private void worldBegin() {
        // Clear the current list of primitives.
        primitives.clear();
        currentTransform = new Transform();
        isInWorld = true;
    }

    private void worldEnd() {
        isInWorld = false;
    }

    /**
     * Run once per parseFile; both the renderer fields and the current fields start empty so later
     * lookups fall back to defaults.
     */
    private void optionsBegin() {
        filmFactory = null;
        samplerFactory = null;
        filterFactory = null;
        acceleratorFactory = null;
        cameraFactory = null;
        surfaceIntegratorFactory = null;
        volumeIntegratorFactory = null;

        currentAcceleratorFactory = null;
        currentFilmFactory = null;
        currentSamplerFactory = null;
        currentFilterFactory = null;
        currentTransform = new Transform();
        currentCameraFactory = null;
        currentSurfaceIntegratorFactory = null;
        currentVolumeIntegratorFactory = null;

        currentLightFactory = null;
        currentMaterialFactory = null;
        currentShapeFactory = null;
        currentTextureFactory = null;
        currentSurfaceIntegratorFactory = null;
        currentVolumeIntegratorFactory = null;
    }

    /**
     * Option statements that appear after WorldBegin only change the current fields and reach the
     * renderer only if another WorldBegin follows.
     */
    private void optionsEnd() {
        acceleratorFactory = currentAcceleratorFactory;
        filmFactory = currentFilmFactory;
        samplerFactory = currentSamplerFactory;
        filterFactory = currentFilterFactory;

        // The camera transform is a new copy, so later changes to currentTransform, including
        // CoordSysTransform's in-place copy, do not affect it.
        cameraTransform = new Transform(currentTransform);
        namedTransforms.put("camera", currentTransform.inverse());

        cameraFactory = currentCameraFactory;
        surfaceIntegratorFactory = currentSurfaceIntegratorFactory;
        volumeIntegratorFactory = currentVolumeIntegratorFactory;
    }

    private void sceneBegin() {
    }

    private void sceneEnd() {
    }
    // </editor-fold>

    // Creates a renderer from the information obtained so far.
    @Override
    public Renderer createRenderer() {
        // Each missing factory is replaced by one with empty parameters, which gives its defaults.
        FilmFactory ff = (filmFactory == null) ? new FilmFactory(new HashMap<String, Object>()) : filmFactory;
        FilterFactory fif = (filterFactory == null) ? new FilterFactory(new HashMap<String, Object>()) : filterFactory;
        SamplerFactory sf = (samplerFactory == null) ? new SamplerFactory(new HashMap<String, Object>()) : samplerFactory;
        CameraFactory cf = (cameraFactory == null) ? new CameraFactory(new HashMap<String, Object>()) : cameraFactory;
        SurfaceIntegratorFactory sif = (surfaceIntegratorFactory == null) ? new SurfaceIntegratorFactory(new HashMap<String, Object>()) : surfaceIntegratorFactory;
        VolumeIntegratorFactory vif = (volumeIntegratorFactory == null) ? new VolumeIntegratorFactory(new HashMap<String, Object>()) : volumeIntegratorFactory;

        // The filter is built first and handed to the film; the film's sample extent [xstart,
        // xend, ystart, yend] then replaces any sampler bounds given in the file.
        ff.put("filter", fif.create(this));
        Film f = ff.create(this);
        int[] se = f.getSampleExtent();
        sf.put("xstart", se[0]);
        sf.put("xend", se[1]);
        sf.put("ystart", se[2]);
        sf.put("yend", se[3]);
        Sampler s = sf.create(this);

        cf.put("film", f);
        // cameraTransform is built from the transform before WorldBegin, so its inverse serves as
        // camera to world.
        cf.put("cam2world", new AnimatedTransform((cameraTransform == null) ? new Transform() : cameraTransform.inverse()));
        // The aspect ratio comes from the film factory's parameters; with the defaults, 640 by 480
        // gives a screen window of about [-1.333, 1.333, -1, 1]. A screenwindow given in the file
        // is kept as is.
        int width = ff.getInt("xresolution", 640);
        int height = ff.getInt("yresolution", 480);
        if (cf.get("screenwindow") == null) {
            cf.put("screenwindow", new float[]{-1f * width / height, 1f * width / height, -1f, 1f});
        }
        Camera cam = cf.create(this);
        // The factory's film entry is cleared once the camera has been built.
        cf.put("film", null);

        SurfaceIntegrator si = sif.create(this);
        VolumeIntegrator vi = vif.create(this);
        return new SamplerRenderer(s, cam, si, vi);
    }

    @Override
    public Scene createScene() {
        // A missing Accelerator statement falls back to the accelerator factory's defaults.
        AcceleratorFactory af = (acceleratorFactory == null) ? new AcceleratorFactory(new HashMap<String, Object>()) : acceleratorFactory;
        Scene s = new Scene();


        // The primitives are copied into a new list so the aggregate does not share the reader's
        // list, which later statements and reads can change.
        LinkedList<Primitive> p = new LinkedList<Primitive>();
        p.addAll(primitives);
        Aggregate agg = af.create(this);
        agg.setPrimitives(p, true);
        s.setAggregate(agg);

        // Each call builds a new aggregate and scene from the current lists.
        s.lights.addAll(lights);

        return s;
    }

    @Override
    public Texture<Float> findFloatTexture(String name) {
        // Only float textures are stored; any other name returns null.
        return floatTextures.get(name);
    }
}
